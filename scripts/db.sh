#!/usr/bin/env bash
# Starts MariaDB when it is not running (installing it when it is missing) and loads db/schema.sql.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v mariadbd >/dev/null 2>&1 && [ ! -x /usr/sbin/mariadbd ]; then
	apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb -uroot -e 'SELECT 1' >/dev/null 2>&1; then
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld 2>/dev/null || true
	start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
	for _ in $(seq 1 60); do
		mariadb -uroot -e 'SELECT 1' >/dev/null 2>&1 && break
		sleep 1
	done
fi
mariadb -uroot < db/schema.sql
