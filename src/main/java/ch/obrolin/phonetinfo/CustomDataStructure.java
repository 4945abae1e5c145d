/*
 * An immutable pair of strings: a row's title and content, set once in the constructor and read
 * through the getters.
 */
package ch.obrolin.phonetinfo;

/**
 * One row of a tab's list: a title and its content.
 */
public class CustomDataStructure {

    private final String title;
    private final String content;

    public CustomDataStructure(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
