#!/usr/bin/env bash
# bash stubs/servers.sh start|stop: the servers that the tests and the start use, on 127.0.0.1.
# - The real Parse Server (parse/) on PostgreSQL, port 1337, with the demo data of parse/seed.json,
#   loaded afresh into a new database at every start.
# - Icecast (icecast.xml), port 8000, with a source feeding the mount /radio and a title set.
# - The iTunes Search stand-in (itunes/), port 443, with its certificate made here the first time.
# start installs what is missing first.
set -e
cd "$(dirname "$0")"
run=$PWD/run
wait_for() { for _ in $(seq 60); do curl -sfk "$@" >/dev/null && return; sleep 1; done; curl -sfk "$@"; }
stop() {
    for pid in "$run"/*.pid; do
        [ -f "$pid" ] || continue
        kill "$(cat "$pid")" 2>/dev/null || true
        for _ in $(seq 50); do kill -0 "$(cat "$pid")" 2>/dev/null || break; sleep 0.2; done
        rm -f "$pid"
    done
}
case $1 in
start)
    command -v pg_ctlcluster >/dev/null && command -v icecast2 >/dev/null || {
        apt-get update
        DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql icecast2
    }
    [ -d parse/node_modules ] || (cd parse && npm ci --no-audit --no-fund)
    mkdir -p "$run"
    stop
    [ -f "$run/itunes.p12" ] || keytool -genkeypair -keyalg RSA -alias itunes -dname CN=itunes.apple.com \
        -ext SAN=dns:itunes.apple.com -validity 3650 -storetype PKCS12 -keystore "$run/itunes.p12" -storepass changeit

    service postgresql start
    su postgres -c "psql -qc \"CREATE ROLE radio LOGIN PASSWORD 'radio'\"" 2>/dev/null || true
    su postgres -c "dropdb --if-exists radio && createdb -O radio radio"
    (cd "$run" && exec node ../parse/node_modules/parse-server/bin/parse-server ../parse/config.json) \
        > "$run/parse.log" 2>&1 & echo $! > "$run/parse.pid"
    wait_for http://127.0.0.1:1337/parse/health
    node parse/seed.js

    icecast2 -c icecast.xml > "$run/icecast.log" 2>&1 & echo $! > "$run/icecast.pid"
    wait_for http://127.0.0.1:8000/status-json.xsl
    curl -s --limit-rate 16k -u source:radio-source -H 'Content-Type: audio/mpeg' -T - \
        http://127.0.0.1:8000/radio < /dev/zero > "$run/source.log" 2>&1 & echo $! > "$run/source.pid"
    wait_for -u admin:radio-admin "http://127.0.0.1:8000/admin/metadata?mount=/radio&mode=updinfo&song=The%20Harbour%20Lights%20-%20Northern%20Sky"

    node itunes/server.js "$run/itunes.p12" changeit > "$run/itunes.log" 2>&1 & echo $! > "$run/itunes.pid"
    wait_for --resolve itunes.apple.com:443:127.0.0.1 https://itunes.apple.com/search?term=x
    ;;
stop)
    stop
    service postgresql stop
    ;;
esac
