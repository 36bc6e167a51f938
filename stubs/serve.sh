#!/usr/bin/env bash
# Starts a served server for a run of the program (README "Stand-ins"), in the foreground:
#   stubs/serve.sh mongo [port]                    mongo-java-server, in memory (default port 27117)
# The server's class path is resolved once from stubs/<name>/pom.xml by Maven into target/servers/.
set -euo pipefail
stubs=$(cd "$(dirname "$0")" && pwd)
root=$(dirname "$stubs")
name=$1
cp=$root/target/servers/$name.cp
[ -s "$cp" ] || mvn -B -q -f "$stubs/$name/pom.xml" dependency:build-classpath -Dmdep.outputFile="$cp" >&2
case $name in
mongo)
  exec java -cp "$(cat "$cp")" "$stubs/mongo/MongoServer.java" "${2:-27117}";;
*)
  echo "usage: $0 mongo [port]" >&2; exit 2;;
esac
