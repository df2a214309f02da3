#!/usr/bin/env bash
# Builds the empty C file $1 into $2/lib<name>.so for each further argument (stand-ins for vendor native libraries).
set -euo pipefail; src=$1 out=$2; shift 2; mkdir -p "$out"
gcc -shared -fPIC -o "$out/libempty.so" "$src"
for name in "$@"; do cp "$out/libempty.so" "$out/lib$name.so"; done
