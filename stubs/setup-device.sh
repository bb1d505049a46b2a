#!/usr/bin/env bash
# Stand-in for the device (run as root): installs the build's tools and Debian's ffmpeg, which the
# asset stubs/assets/ffmpeg hands on to, and lays out the device paths that the app's code names.
set -euo pipefail
command -v aapt >/dev/null && command -v ffmpeg >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ] \
  || { apt-get update -q && apt-get install -y -q aapt android-framework-res ffmpeg; }
mkdir -p /data/data/com.renvomex.videocutter /system/bin
ln -sf "$(command -v chmod)" /system/bin/chmod
