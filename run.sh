#!/usr/bin/env bash
# bash run.sh test: installs what is missing, starts the servers (stubs/servers.sh), builds the app
# and runs its tests, then stops the servers.
# bash run.sh start: the same, but starts the app under Robolectric (Start.java) instead.
set -e
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y aapt android-framework-res
fi
bash stubs/servers.sh start
trap 'bash stubs/servers.sh stop' EXIT
if [ "$1" = start ]; then
    mvn -B -q test -Dtest=Start
else
    mvn -B test
fi
