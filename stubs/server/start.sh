#!/usr/bin/env bash
# Stand-in for the portal's servers: starts stubs/server/server.py (HTTP on 127.0.0.1:80, HTTPS on
# 127.0.0.1:443 for the push API) in the background, unless something already answers on
# 127.0.0.1:80, and waits until both ports answer and the trust store for the app's JVM exists.
# Idempotent. Log: /tmp/hir24-stub-server/server.log. Exit 0 when ready, 1 (with the log) if not.
set -u
here="$(cd "$(dirname "$0")" && pwd)"
run="${HIR24_STUB_RUN_DIR:-/tmp/hir24-stub-server}"
http_port="${HIR24_STUB_HTTP_PORT:-80}"
https_port="${HIR24_STUB_HTTPS_PORT:-443}"
log="$run/server.log"
store="$run/truststore.jks"
mkdir -p "$run"

answers() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

if answers "$http_port"; then
	echo "stub server: something already answers on 127.0.0.1:$http_port; not starting another"
else
	rm -f "$store"
	echo "=== $(date '+%F %T') starting $here/server.py" >>"$log"
	setsid nohup python3 "$here/server.py" </dev/null >>"$log" 2>&1 &
	echo $! >"$run/start.pid"
fi

for _ in $(seq 1 60); do
	if answers "$http_port" && answers "$https_port" && [ -s "$store" ]; then
		echo "stub server ready: http://127.0.0.1:$http_port https://127.0.0.1:$https_port trust store $store"
		exit 0
	fi
	if [ -f "$run/start.pid" ] && ! kill -0 "$(cat "$run/start.pid")" 2>/dev/null && ! answers "$http_port"; then
		break
	fi
	sleep 0.25
done

echo "stub server did not come up (ports $http_port/$https_port, trust store $store); log:" >&2
tail -n 40 "$log" >&2 2>/dev/null
exit 1
