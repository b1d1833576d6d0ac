#!/usr/bin/env bash
# Starts everything for a local run: MariaDB with a fresh schema, the stand-ins of stubs/ and
# every service, each in the background with its log in .run/logs. Stop with scripts/stop-all.sh.
set -euo pipefail
cd "$(dirname "$0")/.."
RUN=.run
mkdir -p "$RUN/logs"

scripts/db.sh
ls 001_com/target/tokengeneration.jar 003_stripe/target/capabilities.jar 006_adapter/target/tenant.jar 009_auth/target/auth.jar stubs/target/classes >/dev/null 2>&1 || mvn -B -q package -DskipTests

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

# the DPA core stand-in signs in the adapter with client credentials made up for this run
export CORE_CLIENT_ID=stripe-adapter CORE_CLIENT_SECRET="$(head -c 24 /dev/urandom | base64 | tr -d '/+=')"
start core 12112 java -cp stubs/target/classes stubs.CoreStandIn 12112
mariadb -uroot dpa -e "INSERT INTO token_details (region, uaa_url, client_id, client_secret) VALUES
	('EU10', 'http://localhost:12112', '$CORE_CLIENT_ID', '$CORE_CLIENT_SECRET'),
	('US10', 'http://localhost:12112', '$CORE_CLIENT_ID', '$CORE_CLIENT_SECRET')"

start tokengeneration 8089 java -jar 001_com/target/tokengeneration.jar
start capabilities 8082 java -jar 003_stripe/target/capabilities.jar
start tenant 8085 java -jar 006_adapter/target/tenant.jar
start auth 8081 java -jar 009_auth/target/auth.jar
