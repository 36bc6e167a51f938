#!/usr/bin/env bash
# Starts a served server for a run of the program (README "Stand-ins"), in the foreground:
#   stubs/serve.sh mongo [port]                    mongo-java-server, in memory (default port 27117)
#   stubs/serve.sh cassandra [native port] [storage port]   Cassandra 5.0.9 (defaults 9142, 7100), data in target/cassandra-<native port>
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
cassandra)
  port=${2:-9142}
  data=$root/target/cassandra-$port
  exec java -Xmx1g -Xss512k -XX:+UseG1GC \
    --add-exports java.base/jdk.internal.misc=ALL-UNNAMED --add-exports java.base/jdk.internal.ref=ALL-UNNAMED \
    --add-exports java.base/sun.nio.ch=ALL-UNNAMED --add-exports java.management.rmi/com.sun.jmx.remote.internal.rmi=ALL-UNNAMED \
    --add-exports java.rmi/sun.rmi.registry=ALL-UNNAMED --add-exports java.rmi/sun.rmi.server=ALL-UNNAMED \
    --add-exports java.sql/java.sql=ALL-UNNAMED --add-exports java.base/java.lang.ref=ALL-UNNAMED \
    --add-exports jdk.unsupported/sun.misc=ALL-UNNAMED \
    --add-opens java.base/java.lang.module=ALL-UNNAMED --add-opens java.base/jdk.internal.loader=ALL-UNNAMED \
    --add-opens java.base/jdk.internal.ref=ALL-UNNAMED --add-opens java.base/jdk.internal.reflect=ALL-UNNAMED \
    --add-opens java.base/jdk.internal.math=ALL-UNNAMED --add-opens java.base/jdk.internal.module=ALL-UNNAMED \
    --add-opens java.base/jdk.internal.util.jar=ALL-UNNAMED --add-opens jdk.management/com.sun.management.internal=ALL-UNNAMED \
    --add-opens java.base/sun.nio.ch=ALL-UNNAMED --add-opens java.base/java.io=ALL-UNNAMED \
    --add-opens java.base/java.nio=ALL-UNNAMED --add-opens java.base/java.util.concurrent=ALL-UNNAMED \
    --add-opens java.base/java.util=ALL-UNNAMED --add-opens java.base/java.util.concurrent.atomic=ALL-UNNAMED \
    --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.math=ALL-UNNAMED \
    --add-opens java.base/java.lang.reflect=ALL-UNNAMED --add-opens java.base/java.net=ALL-UNNAMED \
    -Dcassandra.config="file://$stubs/cassandra/cassandra.yaml" -Dcassandra.storagedir="$data" \
    -Dcassandra.native_transport_port="$port" -Dcassandra.storage_port="${3:-7100}" \
    -Dcassandra-foreground=yes \
    -cp "$(cat "$cp")" org.apache.cassandra.service.CassandraDaemon;;
*)
  echo "usage: $0 mongo|cassandra [port]" >&2; exit 2;;
esac
