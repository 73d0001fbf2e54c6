#!/bin/sh
# Machine setup (root): Debian's aapt and the framework resources it compiles against.
# Debian bookworm has both for amd64 and arm64 (android-framework-res is arch:all).
# Nothing else is installed outside Maven, which fetches kotlinc, the plugins, AARs and android-all.
set -e
if command -v aapt >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ] \
   && command -v unzip >/dev/null && command -v perl >/dev/null; then
  exit 0
fi
apt-get update -q
apt-get install -y -q aapt android-framework-res unzip perl
