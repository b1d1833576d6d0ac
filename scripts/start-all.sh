#!/usr/bin/env bash
# Starts everything for a local run: MariaDB with a fresh schema, the stand-ins of stubs/ and
# every service, each in the background with its log in .run/logs. Stop with scripts/stop-all.sh.
set -euo pipefail
cd "$(dirname "$0")/.."
RUN=.run
mkdir -p "$RUN/logs"

scripts/db.sh
ls 003_stripe/target/capabilities.jar 002_com/target/paymentintent.jar stubs/target/classes/stubs/StripeStandIn.class >/dev/null 2>&1 || mvn -B -q package -DskipTests

# start NAME PORT COMMAND...: runs COMMAND in the background and waits until PORT answers
start() {
	local name=$1 port=$2
	shift 2
	if (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; then
		echo "port $port is taken: is $name already running?" >&2
		exit 1
	fi
	nohup "$@" >"$RUN/logs/$name.log" 2>&1 &
	echo $! >"$RUN/$name.pid"
	for _ in $(seq 1 120); do
		if (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; then
			printf '%-16s http://localhost:%s  (log %s)\n' "$name" "$port" "$RUN/logs/$name.log"
			return
		fi
		kill -0 "$(cat "$RUN/$name.pid")" 2>/dev/null || break
		sleep 1
	done
	echo "$name did not start, see $RUN/logs/$name.log" >&2
	exit 1
}

start stripe 12111 java -cp stubs/target/classes stubs.StripeStandIn 12111
start capabilities 8082 java -jar 003_stripe/target/capabilities.jar
start paymentintent 8084 java -jar 002_com/target/paymentintent.jar --stripe.api-base=http://localhost:12111
