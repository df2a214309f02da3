#!/usr/bin/env bash
# Unzips each AAR of $1 into $2 and extracts its classes.jar (and libs/*.jar) into the class directory $3.
set -euo pipefail; files=$1 unpack=$2 classes=$3; mkdir -p "$unpack" "$classes"; shopt -s nullglob
for aar in "$files"/*.aar; do
  dest="$unpack/$(basename "$aar" .aar)"; rm -rf "$dest"; mkdir -p "$dest"; unzip -q -o "$aar" -d "$dest"
  for jar in "$dest"/classes.jar "$dest"/libs/*.jar; do
    [ -f "$jar" ] || continue
    rc=0; unzip -qq -o "$jar" -x 'META-INF/*' -d "$classes" 2>/dev/null || rc=$?
    if [ $rc -ne 0 ] && [ $rc -ne 1 ] && [ $rc -ne 11 ]; then echo "unzip $jar failed: $rc" >&2; exit 1; fi
  done
done
