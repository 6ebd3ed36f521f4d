#!/usr/bin/env bash
# Starts the database stand-in: an H2 TCP server, local connections only, in the background, and
# returns once its port listens. Databases are created on first connect (each connection sets
# H2's Oracle compatibility mode itself, see oracle.jdbc.driver.H2Bridge). The server's class path
# also holds this module's classes (stubs/target/classes, filled by the build), which carry the
# SQL functions the data dictionary declares and the mining engine's stand-in, and the libraries
# they use (listed by the build in stubs/target/server-classpath.txt, made here first if need be);
# the server loads the classes when a query first calls one, so the build may run after this
# starts, as in the README's start command.
# usage: bash stubs/start-db.sh [port] [data-folder]       (defaults: 1521, target/dmt-db)
# stop:  kill "$(cat <data-folder>/server.pid)"
# To load a table of your own, once the program has connected as your user (which creates the user
# and its schema), run H2's shell against the running server; <database> is the database name given
# at connect, <USER> the user name in capitals, and CSVREAD reads the file on this machine:
#   java -cp ~/.m2/repository/com/h2database/h2/2.3.232/h2-2.3.232.jar org.h2.tools.Shell \
#     -url "jdbc:h2:tcp://localhost:1521/<database>;MODE=Oracle;SCHEMA=<USER>" -user <USER> -password <password> \
#     -sql "CREATE TABLE MY_TABLE AS SELECT * FROM CSVREAD('/path/to/my_table.csv')"
set -eu
port=${1:-1521}
data=${2:-target/dmt-db}
here=$(cd "$(dirname "$0")" && pwd)
classes=$here/target/classes
libraries=$here/target/server-classpath.txt

listening() {
  (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null
}

if listening; then
  echo "port $port already listens; not starting another server"
  exit 0
fi
if [ ! -f "$libraries" ]; then
  (cd "$here" && mvn -B -q generate-resources)
fi
mkdir -p "$data" "$classes"
data=$(cd "$data" && pwd)
nohup java -cp "$(cat "$libraries"):$classes" org.h2.tools.Server -tcp -tcpPort "$port" -baseDir "$data" -ifNotExists \
  > "$data/server.log" 2>&1 &
pid=$!
echo "$pid" > "$data/server.pid"
for _ in $(seq 1 300); do
  if listening; then
    echo "database stand-in (H2) listens on port $port, data in $data, pid $pid"
    exit 0
  fi
  if ! kill -0 "$pid" 2>/dev/null; then
    echo "the H2 server stopped:" >&2
    cat "$data/server.log" >&2
    exit 1
  fi
  sleep 0.1
done
echo "the H2 server did not listen on port $port within 30 seconds; see $data/server.log" >&2
exit 1
