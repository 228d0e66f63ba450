#!/usr/bin/env bash
# The start: builds the bundles and launches them in Apache Felix (felix/Launch.java); --stay keeps Felix running.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q install -Dmaven.test.skip=true
mvn -B -q -N dependency:build-classpath -Dmdep.outputFile=target/libs.classpath -Dmdep.includeScope=runtime
mvn -B -q -N dependency:copy -Dartifact=org.apache.felix:org.apache.felix.framework:7.0.5 -DoutputDirectory=target
exec java --add-opens java.base/java.lang=ALL-UNNAMED \
    -cp "target/org.apache.felix.framework-7.0.5.jar:$(cat target/libs.classpath)" felix/Launch.java "$@"
