#!/usr/bin/env python3
"""Recomputes the pom's exclude list: the files that tools/errors-by-file.sh found errors in, then
whatever the default build still fails on (files that use an excluded one), until it compiles.
Run tools/errors-by-file.sh first."""
import os, re, subprocess, sys
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
ROOTS = ('src/main/java/', 'stubs/')
def rel(path):
    for r in ROOTS:
        if path.startswith(r):
            return path[len(r):]
    return None
excl = set()
for line in open('target/err-files.txt'):
    f = rel(line.strip())
    if f and f.endswith('.java'):
        excl.add(f)
def write(ex):
    s = open('pom.xml').read()
    a = s.index('<!-- EXCLUDES-BEGIN -->') + len('<!-- EXCLUDES-BEGIN -->')
    b = s.index('<!-- EXCLUDES-END -->')
    body = ''.join('                        <exclude>%s</exclude>\n' % f for f in sorted(ex))
    open('pom.xml', 'w').write(s[:a] + '\n' + body + s[b:])
while True:
    write(excl)
    p = subprocess.run(['mvn', '-B', '-o', '-q', 'compile'], capture_output=True, text=True)
    if p.returncode == 0:
        break
    bad = set()
    for m in re.finditer(r'\[ERROR\] %s/(\S+?\.java):\[' % re.escape(os.getcwd()), p.stdout + p.stderr):
        f = rel(m.group(1))
        if f:
            bad.add(f)
    if not bad - excl:
        sys.stdout.write(p.stdout[-4000:] + p.stderr[-2000:])
        sys.exit('the build fails outside the first commit\'s files')
    excl |= bad
print('%d files excluded' % len(excl))
