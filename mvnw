#!/bin/sh
# Runs Maven 3.9.9, which Tycho 4 needs, fetched once by its coordinates through the machine's own Maven.
M="$HOME/.m2/apache-maven-3.9.9"
[ -x "$M/bin/mvn" ] || { (cd /tmp && mvn -q -B dependency:copy -Dartifact=org.apache.maven:apache-maven:3.9.9:zip:bin -DoutputDirectory="$HOME/.m2") \
  && unzip -q -o "$HOME/.m2/apache-maven-3.9.9-bin.zip" -d "$HOME/.m2"; } || exit 1
exec "$M/bin/mvn" "$@"
