#!/bin/bash
# Starts the example game on the SDK under Robolectric, with the back-end stand-in on this machine.
# Usage: bash example/run.sh [SCRIPT]   (without SCRIPT, lines are read from standard input)
set -e
cd "$(dirname "$0")/.."
mvn -B -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/example.classpath >&2
exec java -Drobolectric.usePreinstrumentedJars=false \
    -Djdk.net.hosts.file=target/hosts \
    -Djavax.net.ssl.trustStore=target/stub-server-trust.jks -Djavax.net.ssl.trustStorePassword=changeit \
    -Dstubserver.keystore=target/stub-server.jks -Dstubserver.data=stubs/server/data \
    -Dexample.input="${1:-}" \
    -cp "target/test-classes:target/classes:$(cat target/example.classpath)" example.ExampleHost
