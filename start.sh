#!/bin/bash
# Starts the Integrate server stand-in on 127.0.0.1 and an Eclipse IDE workbench (Maven Central bundles) with this
# plug-in and one instance, "local", at the stand-in's address.
# Usage: ./start.sh [workspace]   env: PORT (default 8080), JAVA_OPTS; with no display: xvfb-run -a ./start.sh
set -e
D=$(cd "$(dirname "$0")" && pwd); P=$D/target/plugins; PORT=${PORT:-8080}
WS=$(realpath -m "${1:-$D/target/workspace}"); C=$WS/.metadata/.configuration
cd "$D"
./mvnw -B -q clean package -Dmaven.test.skip=true -Denforcer.skip
rm -rf "$P" "$C"; mkdir -p "$C"
./mvnw -B -q dependency:copy-dependencies -DoutputDirectory="$P" -DincludeScope=runtime
java -cp "target/classes:$(ls "$P"/jackson-*.jar | paste -sd:)" io.toro.integrate.server.ReportServer "$PORT" "$D/reports" &
trap "kill $!" EXIT
wrap() { # wrap plain jars as a directory bundle: wrap BSN VERSION JAR...
  local d=$C/wrapped/$1 cp="" pk; mkdir -p "$d/META-INF"
  for j in "${@:3}"; do cp+="external:$j,"; done
  pk=$(for j in "${@:3}"; do unzip -Z1 "$j"; done | grep '\.class$' | sed 's#/[^/]*$##' | tr / . | sort -u | sed "s/$/;version=$2/" | paste -sd,)
  printf 'Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: %s\nBundle-Version: %s\nDynamicImport-Package: *\nBundle-ClassPath: %s\nExport-Package: %s\n' \
    "$1" "$2" "${cp%,}" "$pk" > "$d/META-INF/MANIFEST.MF"; B+="reference:file:$d,"; }
B=""; PLAIN=()
for j in "$P"/*.jar "$D"/target/io.toro.coder.report.ui-*.jar; do
  b=$(basename "$j" .jar)
  case $b in
    org.eclipse.osgi-[0-9]*) ;;
    commons-jxpath-*) wrap org.apache.commons.jxpath 1.3.0 "$j";;
    lucene-*) n=${b%-*}; wrap "org.apache.lucene.${n#lucene-}" "${b##*-}" "$j";;   # the names help.base requires
    org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) B+="reference:file:$j@2:start,";;
    org.eclipse.core.runtime-*) B+="reference:file:$j@start,";;
    *) if unzip -p "$j" META-INF/MANIFEST.MF | grep -q '^Bundle-SymbolicName'; then B+="reference:file:$j,"; else PLAIN+=("$j"); fi;;
  esac
done
wrap org.apache.batik.css 1.17.0 "${PLAIN[@]}"
printf 'osgi.bundles=%s\neclipse.application=org.eclipse.ui.ide.workbench\n' "${B%,}" > "$C/config.ini"
echo org.eclipse.ui.browser/browser-choice=0 > "$C/customization.ini"   # the workbench's own browser by default
java ${JAVA_OPTS:--Xmx1g} -Dcoder.integrate.instances=local=http://127.0.0.1:$PORT \
  -Declipse.pluginCustomization="$C/customization.ini" -cp "$(ls "$P"/org.eclipse.osgi-[0-9]*.jar)" \
  org.eclipse.core.runtime.adaptor.EclipseStarter -configuration "$C" -data "$WS" -consoleLog
