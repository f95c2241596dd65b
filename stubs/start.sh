#!/usr/bin/env bash
# Builds the data provider and starts it under the ITM agent stand-in (settings: stubs/agent.properties or the
# file given), with the Citrix Monitor Service stand-in serving stubs/monitor-data.json as the sites' controller.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B -DskipTests package
classpath="target/classes:target/lib/*"
java -cp "$classpath" standin.MonitorServiceStandIn port=18080 data=stubs/monitor-data.json \
	user=odata password=secret domain=XD controller2=127.0.0.1:18081 &
monitor=$!
trap 'kill $monitor' EXIT
for attempt in $(seq 50); do
	(echo > /dev/tcp/127.0.0.1/18080) 2>/dev/null && break
	sleep 0.2
done
java -cp "$classpath" standin.AgentStandIn "${1:-stubs/agent.properties}"
