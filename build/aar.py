#!/usr/bin/env python3
"""Puts the AARs' classes on the class paths and makes R for the app and each library with aapt.

Reads target/aar-runtime.txt and target/aar-test.txt (written by maven-dependency-plugin's
build-classpath), unzips each AAR under target/aar, copies its classes into target/classes
(test-only AARs into target/test-classes), rewrites its res for aapt1, runs aapt over the app's
and the AARs' res into target/resources.ap_, and writes one R.java per library package with
the symbols of its R.txt.
"""
import os, re, shutil, subprocess, sys, zipfile

T = 'target'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def read_list(name):
    path = os.path.join(T, name)
    if not os.path.exists(path):
        return []
    text = open(path).read().strip()
    return [p for p in text.split(os.pathsep) if p.endswith('.aar')]


def unzip_jar(jar, dest, name):
    with zipfile.ZipFile(jar) as z:
        for n in z.namelist():
            if n.endswith('.class') and not n.startswith('META-INF/'):
                z.extract(n, dest)
            elif n.startswith('META-INF/') and n.endswith('.kotlin_module'):
                # Kotlin finds top-level functions through these; one name per AAR keeps them apart.
                target = os.path.join(dest, 'META-INF', name + '_' + os.path.basename(n))
                os.makedirs(os.path.dirname(target), exist_ok=True)
                with z.open(n) as src, open(target, 'wb') as out:
                    out.write(src.read())


def fix_res(res):
    fractions = set()
    for d in list(os.listdir(res)):
        m = re.search(r'-v(\d+)$', d)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, d))
    for root, _, files in os.walk(res):
        for f in files:
            if not f.endswith('.xml'):
                continue
            p = os.path.join(root, f)
            s = open(p, encoding='utf-8').read()
            t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            t = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r'<attr \1', t)
            t = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', t)
            fractions |= set(re.findall(r'<dimen name="([^"]+)">-?[0-9.]+%</dimen>', t))
            t = re.sub(r'<dimen name="([^"]+)">(-?[0-9.]+%)</dimen>',
                       r'<item type="fraction" name="\1">\2</item>', t)
            if t != s:
                open(p, 'w', encoding='utf-8').write(t)
    for root, _, files in os.walk(res):
        for f in files:
            p = os.path.join(root, f)
            if fractions and f.endswith('.xml'):
                s = open(p, encoding='utf-8').read()
                t = re.sub(r'@dimen/(%s)\b' % '|'.join(map(re.escape, fractions)), r'@fraction/\1', s)
                if t != s:
                    open(p, 'w', encoding='utf-8').write(t)


def symbols(rtxt):
    out = []
    for line in open(rtxt):
        parts = line.split(' ', 3)
        if len(parts) == 4:
            out.append((parts[0], parts[1], parts[2], parts[3].strip()))
    return out


def write_r(package, lib_syms, merged, gen):
    by_type = {}
    for kind, typ, name, _ in lib_syms:
        key = (typ, name)
        if key in merged:
            by_type.setdefault(typ, []).append((kind, name, merged[key]))
    lines = ['package %s;' % package, '', 'public final class R {']
    for typ in sorted(by_type):
        lines.append('  public static final class %s {' % typ)
        for kind, name, value in by_type[typ]:
            if kind == 'int[]':
                lines.append('    public static final int[] %s = %s;' % (name, value))
            else:
                lines.append('    public static final int %s = %s;' % (name, value))
        lines.append('  }')
    lines.append('}')
    d = os.path.join(gen, *package.split('.'))
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, 'R.java'), 'w').write('\n'.join(lines) + '\n')


def main():
    runtime = read_list('aar-runtime.txt')
    test_only = [a for a in read_list('aar-test.txt') if a not in runtime]
    work = os.path.join(T, 'aar')
    shutil.rmtree(work, ignore_errors=True)
    os.makedirs(work)
    gen = os.path.join(T, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    libs = []
    for aar in runtime + test_only:
        dest = os.path.join(work, os.path.basename(aar)[:-4])
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
        classes = os.path.join(T, 'classes' if aar in runtime else 'test-classes')
        jars = [os.path.join(dest, 'classes.jar')]
        libdir = os.path.join(dest, 'libs')
        if os.path.isdir(libdir):
            jars += [os.path.join(libdir, j) for j in os.listdir(libdir) if j.endswith('.jar')]
        for jar in jars:
            if os.path.exists(jar):
                unzip_jar(jar, classes, os.path.basename(dest))
        if aar not in runtime:
            continue
        manifest = open(os.path.join(dest, 'AndroidManifest.xml')).read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        rtxt = os.path.join(dest, 'R.txt')
        res = os.path.join(dest, 'res')
        if os.path.isdir(res):
            fix_res(res)
            declared = set()
            for root, _, files in os.walk(res):
                for f in files:
                    if f.endswith('.xml') and os.path.basename(root).startswith('values'):
                        s = open(os.path.join(root, f), encoding='utf-8').read()
                        declared |= set(re.findall(r'<item type="id" name="([^"]+)"', s))
                        declared |= set(re.findall(r'<item name="([^"]+)" type="id"', s))
            ids = [n for _, t, n, _ in symbols(rtxt) if t == 'id' and n not in declared] if os.path.exists(rtxt) else []
            os.makedirs(os.path.join(res, 'values'), exist_ok=True)
            with open(os.path.join(res, 'values', 'aar_ids.xml'), 'w') as f:
                f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
                f.writelines('  <item type="id" name="%s"/>\n' % n for n in ids)
                f.write('</resources>\n')
        libs.append((package, rtxt if os.path.exists(rtxt) else None, res if os.path.isdir(res) else None))
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', 'src/main/AndroidManifest.xml', '-I', FRAMEWORK, '-S', 'src/main/res']
    for _, _, res in libs:
        if res:
            cmd += ['-S', res]
    if os.path.isdir('src/main/assets'):
        cmd += ['-A', 'src/main/assets']
    cmd += ['-J', gen, '--output-text-symbols', work, '-F', os.path.join(T, 'resources.ap_')]
    subprocess.run(cmd, check=True)
    merged = {(t, n): v for _, t, n, v in symbols(os.path.join(work, 'R.txt'))}
    per_package = {}
    for package, rtxt, _ in libs:
        if rtxt and package != 'com.lanlatec':
            per_package.setdefault(package, []).extend(symbols(rtxt))
    for package, syms in per_package.items():
        write_r(package, list(dict.fromkeys(syms)), merged, gen)


if __name__ == '__main__':
    sys.exit(main())
