#!/usr/bin/env bash
# Starts everything for a local run: MariaDB with a fresh schema, the stand-ins of stubs/ and
# every service, each in the background with its log in .run/logs. Stop with scripts/stop-all.sh.
set -euo pipefail
cd "$(dirname "$0")/.."
RUN=.run
mkdir -p "$RUN/logs"

scripts/db.sh
# build when a jar or stand-in that this script starts is missing
for file in stubs/target/classes/stubs/StripeStandIn.class $(grep -o '[0-9]*_[A-Za-z]*/target/[a-z]*\.jar' "$0"); do
	[ -e "$file" ] || { mvn -B -q package -DskipTests; break; }
done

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

# the key of the adapter's cipher (merchants' secret keys, tokens in URLs): made up when not given
export DPA_ENCRYPTION_KEY="${DPA_ENCRYPTION_KEY:-$(head -c 32 /dev/urandom | base64)}"

# the DPA core stand-in signs in the adapter with client credentials made up for this run
export CORE_CLIENT_ID=stripe-adapter CORE_CLIENT_SECRET="$(head -c 24 /dev/urandom | base64 | tr -d '/+=')"
start core 12112 java -cp stubs/target/classes stubs.CoreStandIn 12112
mariadb -uroot dpa -e "INSERT INTO token_details (region, uaa_url, client_id, client_secret) VALUES
	('EU10', 'http://localhost:12112', '$CORE_CLIENT_ID', '$CORE_CLIENT_SECRET'),
	('US10', 'http://localhost:12112', '$CORE_CLIENT_ID', '$CORE_CLIENT_SECRET')"

start stripe 12111 java -cp stubs/target/classes stubs.StripeStandIn 12111
start aws 12113 java -cp stubs/target/classes stubs.AwsStandIn 12113

start tokengeneration 8089 java -jar 001_com/target/tokengeneration.jar
start paymentintent 8084 java -jar 002_com/target/paymentintent.jar --stripe.api-base=http://localhost:12111
start paymentconfiguration 8083 java -jar 004_dpa/target/paymentconfiguration.jar --stripe.api-base=http://localhost:12111
start capabilities 8082 java -jar 003_stripe/target/capabilities.jar
start tenant 8085 java -jar 006_adapter/target/tenant.jar
start auth 8081 java -jar 009_auth/target/auth.jar
start merchant 8086 java -jar 011_adapter/target/merchant.jar --stripe.api-base=http://localhost:12111
start cardservice 8087 java -jar 010_cardservice/target/cardservice.jar
start postadvice 8091 java -jar 013_postAdvice/target/postadvice.jar --stripe.api-base=http://localhost:12111
# the AWS SDK of the scheduler sends its EventBridge calls to the AWS stand-in, with made-up credentials
AWS_ENDPOINT_URL=http://localhost:12113 AWS_ACCESS_KEY_ID=local AWS_SECRET_ACCESS_KEY=local \
	start scheduler 8090 java -jar 007_adapter/target/scheduler.jar
start paymentpage 8088 java -jar 012_paymentpageservice/target/paymentpage.jar
start apigateway 8080 java -jar 008_apigateway/target/apigateway.jar
