#!/usr/bin/env bash
# Runs aapt over the manifest, the app's res and every unpacked AAR's res: R.java for each package and resources.ap_.
set -euo pipefail
manifest=$1 app_res=$2 aar_dir=$3 framework=$4 gen_dir=$5 out_apk=$6 more=${7:-}
res_args=(-S "$app_res")
IFS=: read -r -a pkgs <<< "$more"
for d in "$aar_dir"/*/; do d=${d%/}
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1); [ -n "$pkg" ] || continue
  if [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -a "${pkg//.//}/R\\$" >/dev/null; then
    case " ${pkgs[*]-} " in *" $pkg "*) ;; *) pkgs+=("$pkg");; esac; fi
done
extra=(); [ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
rm -rf "$gen_dir"; mkdir -p "$gen_dir" "$(dirname "$out_apk")"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$manifest" "${res_args[@]}" \
     -I "$framework" -J "$gen_dir" "${extra[@]}" -F "$out_apk"
