#!/usr/bin/env bash
# Puts on this machine what the build needs from Debian: aapt2 (package aapt) and the framework
# resources that aapt2 links against (package android-framework-res), and unzip for the AARs. Quick when all are present.
set -e
if [ -x /usr/bin/aapt2 ] && [ -f /usr/share/android-framework-res/framework-res.apk ] && command -v unzip >/dev/null; then
    exit 0
fi
export DEBIAN_FRONTEND=noninteractive
apt-get update -qq
apt-get install -y -qq aapt android-framework-res unzip >/dev/null
