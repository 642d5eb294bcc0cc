#!/bin/bash
# Compiles and starts the stand-in backend server (see stubs/server/src/backend/BackendServer.java).
# usage: stubs/server/run.sh [--port 80] [--bind 127.0.0.1] [--data DIR] [--catalogue FILE]
# Defaults: port 80, data in stubs/server/data/, catalogue stubs/server/catalogue.json.
set -e
here=$(cd "$(dirname "$0")" && pwd)
gson=$HOME/.m2/repository/com/google/code/gson/gson/2.8.9/gson-2.8.9.jar
if [ ! -f "$gson" ]; then
  mkdir -p "$here/target"
  (cd "$here/../.." && mvn -B -q dependency:build-classpath -Dmdep.outputFile="$here/target/cp.txt" >/dev/null)
  gson=$(tr ':' '\n' < "$here/target/cp.txt" | grep '/gson-[0-9.]*\.jar$' | head -1)
fi
stamp=$here/target/classes/.built
if [ ! -f "$stamp" ] || [ -n "$(find "$here/src" -name '*.java' -newer "$stamp")" ]; then
  mkdir -p "$here/target/classes"
  javac -nowarn -encoding UTF-8 --release 17 -cp "$gson" -d "$here/target/classes" $(find "$here/src" -name '*.java')
  touch "$stamp"
fi
exec java -Djava.awt.headless=true -cp "$here/target/classes:$gson" backend.BackendServer \
  --data "$here/data" --catalogue "$here/catalogue.json" "$@"
