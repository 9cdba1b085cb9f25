#!/usr/bin/env python3
"""Writes src/main/res/values/ids.xml and public.xml so that aapt gives each resource that res/
defines the id that src/main/java/com/youdao/dict/R.java names. Run again after adding resources."""
import os, re

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
RES = os.path.join(ROOT, 'src/main/res')
r_java = open(os.path.join(ROOT, 'src/main/java/com/youdao/dict/R.java')).read()
ids = {}
for block in re.finditer(r'static final class (\w+) \{(.*?)\n\t\}', r_java, re.S):
    for name, value in re.findall(r'int (\w+) = (0x[0-9a-f]+);', block.group(2)):
        ids[(block.group(1), name)] = value

with open(os.path.join(RES, 'values/ids.xml'), 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (t, n) in sorted(ids):
        if t == 'id':
            f.write('    <item type="id" name="%s"/>\n' % n)
    f.write('</resources>\n')

defined = set(k for k in ids if k[0] == 'id')
for d in os.listdir(RES):
    t = d.split('-')[0]
    for fn in os.listdir(os.path.join(RES, d)):
        path = os.path.join(RES, d, fn)
        if t != 'values':
            defined.add((t, fn.split('.')[0]))
        elif fn != 'public.xml':
            text = open(path).read()
            for tag, name in re.findall(r'<(string-array|string|color|dimen|bool|style|integer-array|array)\s+name="([^"]+)"', text):
                t2 = {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
                defined.add((t2, name.replace('.', '_')))
                if t2 == 'style':
                    defined.add(('style-name', name))

with open(os.path.join(RES, 'values/public.xml'), 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (t, n) in sorted(defined):
        if t == 'style-name':
            f.write('    <public type="style" name="%s" id="%s"/>\n' % (n, ids[('style', n.replace('.', '_'))]))
        elif t != 'style' and (t, n) in ids:
            f.write('    <public type="%s" name="%s" id="%s"/>\n' % (t, n, ids[(t, n)]))
    f.write('</resources>\n')
