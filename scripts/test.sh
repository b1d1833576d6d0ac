#!/usr/bin/env bash
# Build and test: MariaDB with a fresh schema, then the whole Maven reactor.
set -euo pipefail
cd "$(dirname "$0")/.."
scripts/db.sh
mvn -B verify "$@"
