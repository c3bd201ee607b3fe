#!/usr/bin/env python3
"""Builds every source file (mvn -Pall compile) and counts the compiler's errors left per file.

  python3 tools/count_errors.py [-Dbuild.dir=...] [--show PATH-PREFIX ...]

Prints one line per file with errors (most first) and the total; --show prints the errors of the
files whose path (relative to src/main/java or stubs/java) starts with a given prefix. The whole
list is kept in <build dir>/errors.txt."""
import os
import re
import subprocess
import sys

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
mvn_args = [a for a in sys.argv[1:] if a.startswith("-D")]
show = [a for a in sys.argv[1:] if not a.startswith("-")]
build_dir = os.path.join(base, "target")
for a in mvn_args:
    if a.startswith("-Dbuild.dir="):
        build_dir = os.path.abspath(a.split("=", 1)[1])
r = subprocess.run(["mvn", "-B", "-Pall", "compile"] + mvn_args, cwd=base, capture_output=True, text=True)
out = r.stdout + r.stderr
src = os.path.join(build_dir, "src-main") + os.sep
# Kotlin: "[ERROR] /path/File.kt: (12, 34) message"; javac: "[ERROR] /path/File.java:[12,34] message"
pat = re.compile(r"^\[ERROR\] (/\S+?\.(?:kt|java))(?::| ?: ?)\s*[\[(](\d+), ?(\d+)[\])]\s*(.*)$")
errors = {}
lines = []
for line in out.splitlines():
    m = pat.match(line)
    if not m:
        continue
    path = m.group(1)
    rel = path[len(src):] if path.startswith(src) else os.path.relpath(path, base)
    e = f"{m.group(2)}:{m.group(3)} {m.group(4)}"
    if e in errors.setdefault(rel, []):  # the Kotlin plugin prints each error twice
        continue
    errors[rel].append(e)
    lines.append(f"{rel}:{e}")
with open(os.path.join(build_dir, "errors.txt"), "w") as o:
    o.write("\n".join(lines) + "\n")
for rel, errs in sorted(errors.items(), key=lambda kv: -len(kv[1])):
    print(f"{len(errs):5d} {rel}")
print(f"{sum(len(e) for e in errors.values()):5d} errors in {len(errors)} files"
      + ("" if errors or r.returncode == 0 else " (the build failed otherwise: see below)"))
for prefix in show:
    for rel in sorted(errors):
        if rel.startswith(prefix):
            for e in errors[rel]:
                print(f"{rel}:{e}")
if not errors and r.returncode != 0:
    print("\n".join(l for l in out.splitlines() if "ERROR" in l)[:5000])
