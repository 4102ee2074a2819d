#!/usr/bin/env bash
# Installs Debian's aapt and framework resources where missing, then builds and runs all tests.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update
  apt-get install -y aapt android-framework-res
fi
mvn -B test "$@"
