#!/bin/bash
# README "Start": builds the app, then starts it under Robolectric (phone.Start) with the head unit stand-in
# paired, and hands it the user's actions from standard input. Java runs straight from here, because a java
# child of Maven's exec goal gets no standard input.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/start.classpath </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:$(cat target/start.classpath)" \
  org.junit.runner.JUnitCore phone.Start
