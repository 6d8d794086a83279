#!/usr/bin/env bash
# Builds, then starts the company's server stand-in (./start.sh server) or the app under Robolectric
# (./start.sh app). Both run until their standard input closes.
set -euo pipefail
cd "$(dirname "$0")"
password=changeit
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
classpath="target/test-classes:target/classes:$(cat target/classpath.txt)"
case "${1:-}" in
    server)
        exec java -cp "$classpath" server.CompanyServer stubs/server/company.json target/tls/server.p12 "$password" ;;
    app)
        exec java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=stubs/hosts \
            -Djavax.net.ssl.trustStore=target/tls/truststore.p12 -Djavax.net.ssl.trustStorePassword="$password" \
            -cp "$classpath" start.Launcher ;;
    *)
        echo "usage: ./start.sh server|app" >&2
        exit 2 ;;
esac
