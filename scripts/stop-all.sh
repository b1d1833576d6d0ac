#!/usr/bin/env bash
# Stops what scripts/start-all.sh started (MariaDB stays up).
cd "$(dirname "$0")/.."
for pidfile in .run/*.pid; do
	[ -e "$pidfile" ] || continue
	pid=$(cat "$pidfile")
	if kill "$pid" 2>/dev/null; then
		while kill -0 "$pid" 2>/dev/null; do sleep 0.2; done
		echo "stopped $(basename "$pidfile" .pid)"
	fi
	rm -f "$pidfile"
done
