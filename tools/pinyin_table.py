#!/usr/bin/env python3
"""Writes src/main/assets/unicode_to_hanyu_pinyin2.txt, the spelling table that DictNotesProvider
reads: line i is the first reading of the character U+4E00+i, in lower-case a-z without its tone
(u: as v); a character with no reading gets an empty line. The readings come from the pinyin table
of the jar of com.belerweb:pinyin4j 2.5.1 (mvn dependency:get -Dartifact=com.belerweb:pinyin4j:2.5.1).
usage: pinyin_table.py [path of pinyin4j-2.5.1.jar]"""
import os, re, sys, zipfile

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
jar = sys.argv[1] if len(sys.argv) > 1 else os.path.expanduser(
    '~/.m2/repository/com/belerweb/pinyin4j/2.5.1/pinyin4j-2.5.1.jar')
readings = {}
for line in zipfile.ZipFile(jar).read('pinyindb/unicode_to_hanyu_pinyin.txt').decode('utf-8').splitlines():
    m = re.match(r'([0-9A-F]+) \(([^,)]*)', line.strip())
    if m:
        readings[int(m.group(1), 16)] = re.sub(r'[^a-z]', '', m.group(2).replace('u:', 'v').replace('none', ''))
with open(os.path.join(ROOT, 'src/main/assets/unicode_to_hanyu_pinyin2.txt'), 'w') as f:
    for code in range(0x4E00, 0x9FA5 + 1):
        f.write(readings.get(code, '') + '\n')
