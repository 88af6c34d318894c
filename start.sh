#!/usr/bin/env bash
# Starts the app in its host: builds it, then runs it under Robolectric at the launcher screen,
# pointed at the API stand-in (stubs/server) on 127.0.0.1. Actions are read from standard input.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test.classpath < /dev/null
exec java -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:$(cat target/test.classpath)" \
    org.junit.runner.JUnitCore com.lanvirix.checkin19.AppConsole
