#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml: pins every resource defined under
src/main/res to the id the committed R.java gives it. Run from the repo root after adding resources: python3 .ci/pin_res.py"""
import os, re, glob
root = os.getcwd()
rj = open('src/main/java/com/Sytatro/activity/R.java', encoding='utf-8').read()
ids = {}
cur = None
for line in rj.splitlines():
    m = re.match(r'\s*public static final class (\w+)', line)
    if m: cur = m.group(1); continue
    m = re.match(r'\s*public static final int (\w+) = (-?\d+);', line)
    if m and cur != 'styleable':
        ids[(cur, m.group(1))] = int(m.group(2))
defined = set()
idnames = set()
res = 'src/main/res'
for d in sorted(os.listdir(res)):
    t = d.split('-')[0]
    p = os.path.join(res, d)
    if t == 'values':
        for f in glob.glob(p + '/*.xml'):
            if os.path.basename(f) in ('public.xml', 'ids.xml'): continue
            s = open(f, encoding='utf-8').read()
            for tag, name in re.findall(r'<(string|color|dimen|style|string-array|integer-array|array|attr|bool|integer|plurals)\s[^>]*?name="([^"]+)"', s):
                tt = {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
                defined.add((tt, name.replace('.', '_')))
            for tt, name in re.findall(r'<item\s+type="(\w+)"\s+name="([^"]+)"', s):
                defined.add((tt, name))
    else:
        for f in os.listdir(p):
            defined.add((t, f.split('.')[0]))
            if f.endswith('.xml'):
                idnames.update(re.findall(r'@\+id/(\w+)', open(os.path.join(p, f), encoding='utf-8').read()))
for f in glob.glob('src/main/java/**/*.java', recursive=True) + glob.glob('stubs/java/**/*.java', recursive=True):
    if f.endswith('/R.java'): continue
    idnames.update(re.findall(r'\bR\.id\.(\w+)', open(f, encoding='utf-8').read()))
idnames = sorted(n for n in idnames if ('id', n) in ids and ('id', n) not in defined)
with open(res + '/values/ids.xml', 'w') as o:
    o.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for n in idnames: o.write('    <item type="id" name="%s"/>\n' % n)
    o.write('</resources>\n')
for n in idnames: defined.add(('id', n))
with open(res + '/values/public.xml', 'w') as o:
    o.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for t, n in sorted(defined, key=lambda k: ids.get(k, 0)):
        if (t, n) in ids:
            o.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (t, n, ids[(t, n)]))
    o.write('</resources>\n')
missing = sorted('%s.%s' % k for k in defined if k not in ids)
if missing: print('not in R.java (ids left to aapt):', ' '.join(missing))
