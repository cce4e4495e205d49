#!/usr/bin/env bash
# Starts the app for a person: runs the stand-in server, boots LechalApplication and the launcher
# activity under Robolectric (outside the test run), prints the texts on each screen the app opens
# and saves a PNG of the last one (default app/target/start.png). Builds first unless SKIP_BUILD=1.
# `bash start.sh new-user` goes on as a new user: registers, types the emailed code, agrees to the
# disclaimer and shows the main screen.
set -euo pipefail
cd "$(dirname "$0")"
[ "${SKIP_BUILD:-}" = 1 ] || mvn -q -B -ntp test-compile
t=app/target
export ANDROID_DATA="$PWD/$t"
exec java -Drobolectric.usePreinstrumentedJars=false -Dstart.png="${START_PNG:-$t/start.png}" \
  -cp "$t/test-classes:$t/classes:$(cat $t/test-classpath.txt)" calvinix.lechal.pod.StartApp "$@"
