/*
 * Declares an empty final class in this package, with no fields or methods.
 */
package ch.obrolin.phonetinfo;

public final /* synthetic */ class Tab_Wifi$$ExternalSyntheticApiModelOutline0 {
}
