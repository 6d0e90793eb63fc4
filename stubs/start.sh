#!/usr/bin/env bash
# Starts PostgreSQL, makes an empty database and starts the Parse server (server.js) in the background,
# then waits until it answers at http://127.0.0.1:1337/parse/api. Does nothing when it already runs.
set -euo pipefail
cd "$(dirname "$0")"
health=http://127.0.0.1:1337/parse/api/health
if curl -sf "$health" > /dev/null; then exit 0; fi

read -r version cluster < <(pg_lsclusters --no-header | awk '{print $1, $2; exit}')
pg_ctlcluster "$version" "$cluster" start > /dev/null 2>&1 || true
as_postgres() { su postgres -c "psql -v ON_ERROR_STOP=1 -qtA -c \"$1\""; }
[ -n "$(as_postgres "SELECT 1 FROM pg_roles WHERE rolname = 'taxi'")" ] ||
    as_postgres "CREATE ROLE taxi LOGIN PASSWORD 'taxi'"
# Each start begins with an empty database, so no run sees an earlier run's data
as_postgres "DROP DATABASE IF EXISTS taxi_driver"
as_postgres "CREATE DATABASE taxi_driver OWNER taxi"

mkdir -p outbox
nohup node server.js > outbox/server.log 2>&1 &
for _ in $(seq 60); do
    if curl -sf "$health" > /dev/null; then exit 0; fi
    sleep 1
done
echo "The Parse server did not answer; see stubs/outbox/server.log" >&2
exit 1
