#!/usr/bin/env bash
# Fails if a library on the classpath carries Kotlin metadata newer than Kotlin 1.8 (unreadable for
# the 1.7 compiler; -Xskip-metadata-version-check would otherwise hide it). android-all is skipped.
# usage: check-kotlin-metadata.sh <classpath>
set -euo pipefail
bad=0
ver() { od -An -tu1 -N16 | awk '{ if ($4>=2) printf "%d.%d.%d", $8, $12, $16; else printf "?"}'; }
IFS=: read -ra ELEMS <<< "$1"
for e in "${ELEMS[@]}"; do
  case "$e" in *android-all*) continue;; esac
  if [ -d "$e" ]; then
    for m in "$e"/META-INF/*.kotlin_module; do [ -f "$m" ] || continue
      v=$(ver < "$m"); case "$v" in 1.[0-8].*|?) ;; *) echo "Kotlin metadata $v too new: $m" >&2; bad=1;; esac; done
  elif [ -f "$e" ]; then
    for m in $(unzip -Z1 "$e" 2>/dev/null | grep '^META-INF/.*\.kotlin_module$' || true); do
      v=$(unzip -p "$e" "$m" | ver); case "$v" in 1.[0-8].*|?) ;; *) echo "Kotlin metadata $v too new: $e!$m" >&2; bad=1;; esac; done
  fi
done
exit $bad
