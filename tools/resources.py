#!/usr/bin/env python3
"""Compiles the app's resources, with those of every AAR in target/aars, using Debian's aapt (v1).

Run by Maven at generate-sources with the project folder as its argument. It
- puts each AAR's classes.jar and libs/*.jar onto the class path (target/classes);
- copies the AAR res folders, rewritten where aapt v1 can't read them;
- pins the ids of src/main/java/.../R.java with a generated values/public.xml (only the entries
  whose resource src/main/res defines) and fails when one comes out different;
- writes target/resources.ap_ for Robolectric and the library R classes to
  target/generated-sources/r. The app's own R.java stays as it is.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = sys.argv[1]
TARGET = os.path.join(BASE, 'target')
WORK = os.path.join(TARGET, 'aapt')
GEN = os.path.join(TARGET, 'generated-sources', 'r')
APP_PACKAGE = 'ch.obrolin.phonetinfo'
APP_R = os.path.join(BASE, 'src/main/java', APP_PACKAGE.replace('.', '/'), 'R.java')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
LSTAR = 0x01010647  # android:lStar, unknown to the API 29 framework-res that aapt links against


def extract_aar(aar, res_out):
    """Unzips the AAR's classes into target/classes and its res into res_out; returns its package
    and its R.txt."""
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                with zipfile.ZipFile(z.open(name)) as jar:
                    for entry in jar.namelist():
                        if not entry.startswith('META-INF/') and not entry.endswith('/'):
                            jar.extract(entry, os.path.join(TARGET, 'classes'))
            elif name.startswith('res/') and not name.endswith('/'):
                folder = name.split('/')[1]
                version = re.search(r'-v(\d+)$', folder)
                if version and int(version.group(1)) >= 30:
                    continue
                z.extract(name, res_out)
        manifest = z.read('AndroidManifest.xml').decode('utf-8')
        r_txt = z.read('R.txt').decode('utf-8') if 'R.txt' in z.namelist() else ''
    return re.search(r'package="([^"]+)"', manifest).group(1), r_txt


def rewrite_library_res(res, macros):
    """Mechanical rewrites of the library copies that aapt v1 rejects as they come."""
    for folder in os.listdir(res):
        in_values = folder.startswith('values')
        for file in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, file)
            if not file.endswith('.xml'):
                continue
            text = open(path, encoding='utf-8').read()
            text = re.sub(r'<id name=', '<item type="id" name=', text)
            text = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', text)
            text = re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], text)
            text = re.sub(r'<attr format="[^"]+" (name="android:)', r'<attr \1', text)
            text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]+"', r'\1', text)
            text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                          r'<item type="dimen" name="\1">\2</item>', text)
            text = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', text)
            text = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', '', text)
            text = re.sub(r'\s+android:lStar="[^"]*"', '', text)
            if not in_values:
                text = text.replace('"@id/', '"@+id/')
            open(path, 'w', encoding='utf-8').write(text)


def read_r(path):
    """Returns {type: {name: value}} of an R.java file: ints, and lists for int[] fields."""
    table = {}
    for block in re.finditer(r'class (\w+) \{(.*?)\n    \}', open(path).read(), re.S):
        fields = table.setdefault(block.group(1), {})
        for name, value in re.findall(r'static (?:final )?int (\w+)\s*=\s*(\w+);', block.group(2)):
            fields[name] = int(value, 0)
        for name, value in re.findall(r'static final int\[\] (\w+) = \{([^}]*)\};', block.group(2), re.S):
            fields[name] = [int(v, 16) for v in re.findall(r'0x[0-9a-fA-F]+', value)]
    return table


def app_defined(res):
    """Returns {type: {R name: resource name}} of what the app's res defines."""
    found = {}

    def add(kind, name):
        found.setdefault(kind, {})[name.replace('.', '_')] = name
    for folder in os.listdir(res):
        kind = folder.split('-')[0]
        for file in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, file)
            text = open(path, encoding='utf-8', errors='replace').read() if file.endswith('.xml') else ''
            for name in re.findall(r'"@\+id/(\w+)"', text):
                add('id', name)
            if kind != 'values':
                add(kind, file.split('.')[0])
                continue
            for tag, attrs in re.findall(r'<([\w-]+)(\s[^>]*?)/?>', text):
                name = re.search(r'\sname="([^"]+)"', attrs)
                item_type = re.search(r'\stype="([^"]+)"', attrs)
                if not name or tag in ('resources', 'attr', 'public', 'enum', 'flag'):
                    continue
                if tag == 'item':
                    if item_type:
                        add(item_type.group(1), name.group(1))
                elif tag in ('string-array', 'integer-array', 'array'):
                    add('array', name.group(1))
                else:
                    add(tag, name.group(1))
    return found


def pin_app_ids(app_res):
    """Writes values/public.xml (and the public ids) for the R.java entries that the res defines."""
    wanted = read_r(APP_R)
    defined = app_defined(app_res)
    pinned = {}
    lines = []
    ids = []
    for kind, names in wanted.items():
        for r_name, value in names.items():
            if r_name in defined.get(kind, {}):
                real = defined[kind][r_name]
                pinned.setdefault(kind, {})[r_name] = value
                lines.append(f'    <public type="{kind}" name="{real}" id="0x{value:08x}"/>')
                if kind == 'id':
                    ids.append(f'    <item type="id" name="{real}"/>')
    os.makedirs(os.path.join(app_res, 'values'), exist_ok=True)
    with open(os.path.join(app_res, 'values', 'public.xml'), 'w') as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n'
                  + '\n'.join(lines + ids) + '\n</resources>\n')
    return pinned


def add_lstar(table):
    """Puts android:lStar back into styleable ColorStateListItem (sorted, the indexes after it
    moved on), as the libraries were built with it."""
    styleable = table['styleable']
    old = styleable['ColorStateListItem']
    new = sorted(old + [LSTAR])
    for name in [n for n in styleable if n.startswith('ColorStateListItem_')]:
        styleable[name] = new.index(old[styleable[name]])
    styleable['ColorStateListItem'] = new
    styleable['ColorStateListItem_android_lStar'] = new.index(LSTAR)


def write_library_r(package, r_txt, merged):
    """Writes the R class of one library: the symbols of its R.txt, with the merged values."""
    kinds = {}
    for line in r_txt.splitlines():
        parts = line.split(' ', 3)
        if len(parts) == 4 and parts[2] in merged.get(parts[1], {}):
            kinds.setdefault(parts[1], []).append(parts[2])
    lines = [f'package {package};', '', 'public final class R {']
    for kind, names in sorted(kinds.items()):
        lines.append(f'    public static final class {kind} {{')
        for name in names:
            value = merged[kind][name]
            if isinstance(value, list):
                lines.append(f'        public static final int[] {name} = {{ '
                             + ', '.join(f'0x{v:08x}' for v in value) + ' };')
            else:
                shown = value if kind == 'styleable' else f'0x{value:08x}'
                lines.append(f'        public static final int {name} = {shown};')
        lines.append('    }')
    lines.append('}')
    folder = os.path.join(GEN, package.replace('.', '/'))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'R.java'), 'w') as out:
        out.write('\n'.join(lines) + '\n')


def main():
    shutil.rmtree(WORK, ignore_errors=True)
    shutil.rmtree(GEN, ignore_errors=True)
    app_res = os.path.join(WORK, 'app', 'res')
    shutil.copytree(os.path.join(BASE, 'src/main/res'), app_res)
    pinned = pin_app_ids(app_res)

    libraries = []
    aars = os.path.join(TARGET, 'aars')
    for aar in sorted(os.listdir(aars)):
        out = os.path.join(WORK, 'libs', aar[:-4])
        package, r_txt = extract_aar(os.path.join(aars, aar), out)
        libraries.append((package, os.path.join(out, 'res'), r_txt))
    resources = [res for _, res, _ in libraries if os.path.isdir(res)]
    macros = {}
    for res in resources:
        for folder in os.listdir(res):
            if folder.startswith('values'):
                for file in os.listdir(os.path.join(res, folder)):
                    text = open(os.path.join(res, folder, file), encoding='utf-8').read()
                    macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text))
    for res in resources:
        rewrite_library_res(res, macros)

    r_out = os.path.join(WORK, 'r')
    os.makedirs(r_out)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
               '-M', os.path.join(BASE, 'src/main/AndroidManifest.xml'),
               '-I', FRAMEWORK, '-J', r_out, '-F', os.path.join(TARGET, 'resources.ap_'),
               '-S', app_res]
    for res in resources:
        command += ['-S', res]
    subprocess.run(command, check=True)

    app_r = os.path.join(r_out, APP_PACKAGE.replace('.', '/'), 'R.java')
    compiled = read_r(app_r)
    wrong = [f'R.{kind}.{name}: 0x{value:08X} in R.java, 0x{compiled.get(kind, {}).get(name, 0):08X} compiled'
             for kind, names in pinned.items() for name, value in names.items()
             if compiled.get(kind, {}).get(name) != value]
    if wrong:
        sys.exit('Pinned resource ids came out different:\n' + '\n'.join(wrong))
    add_lstar(compiled)
    for package, _, r_txt in libraries:
        if r_txt.strip():
            write_library_r(package, r_txt, compiled)


if __name__ == '__main__':
    main()
