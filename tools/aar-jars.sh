#!/usr/bin/env bash
# Maven puts no AAR on a class path. For every library of this build that comes only as an AAR,
# fetch the .aar and write its classes.jar beside it in the local repository as <artifactId>-<version>.jar,
# so that the pom can name these libraries as plain jars. Run before the first build on a machine.
set -euo pipefail
cd "$(dirname "$0")/.."
repo="$HOME/.m2/repository"
for round in 1 2 3 4 5 6; do
  missing=$(mvn -B -U dependency:resolve -DincludeScope=test 2>&1 \
    | sed -n 's/.*could not be resolved: \(.*\): Could not.*/\1/p' | tr ',' '\n' | tr -d ' ' | grep ':jar:' || true)
  [ -z "$missing" ] && exit 0
  for gav in $missing; do
    IFS=: read -r g a _ v <<< "$gav"
    mvn -B -q dependency:get -Dartifact="$g:$a:$v:aar" -Dtransitive=false
    dir="$repo/${g//.//}/$a/$v"
    unzip -p "$dir/$a-$v.aar" classes.jar > "$dir/$a-$v.jar"
    rm -f "$dir"/*.lastUpdated
  done
done
echo "AARs still unresolved after 6 rounds" >&2; exit 1
