#!/bin/bash
# Starts the Eclipse 4.26 IDE (Debian's Eclipse bundles plus the Maven Central bundles that the
# build puts in org.seasar.eclipse/target/eclipse/plugins) with the Seasar plug-in, on the
# workspace org.seasar.eclipse/target/workspace and, unless SEASAR_HOME is set, the Seasar home
# org.seasar.eclipse/target/seasar-home (a copy of stubs/seasar-home). Builds first if needed.
#   ./eclipse.sh              start the IDE
#   ./eclipse.sh config DIR   only write DIR/config.ini, without the plug-in (the tests add it)
set -e
cd "$(dirname "$0")"
t=$PWD/org.seasar.eclipse/target

list=""; declare -A seen
add() {
  local j=$1 bsn s=""
  bsn=$(unzip -p "$j" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r' | grep -m1 '^Bundle-SymbolicName' | sed 's/^Bundle-SymbolicName: *//; s/;.*//')
  case "$bsn" in ""|org.eclipse.osgi|org.eclipse.equinox.launcher) return;; esac
  [ -n "${seen[$bsn]}" ] && return; seen[$bsn]=1     # the first jar of a symbolic name wins
  case "$bsn" in
    org.eclipse.equinox.common|org.apache.felix.scr|org.eclipse.equinox.event) s="@2:start";;
    org.eclipse.core.runtime) s="@start";;
  esac
  list="$list,reference:file:$(readlink -f "$j")$s"
}
write_config() {
  mkdir -p "$1"
  for j in "$t"/eclipse/plugins/*.jar; do add "$j"; done
  for j in /usr/share/java/*.jar; do [ -L "$j" ] || add "$j"; done
  cat > "$1/config.ini" <<EOT
osgi.bundles=${list#,}
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
osgi.framework=file:$(readlink -f /usr/share/java/eclipse-osgi.jar)
EOT
}

if [ "$1" = config ]; then write_config "$2"; exit 0; fi
[ -f "$t/org.seasar.eclipse-1.0.0.jar" ] || mvn -q -B install -DskipTests
add "$t/org.seasar.eclipse-1.0.0.jar"
rm -rf "$t/eclipse/configuration"    # a fresh configuration: the bundle list may have changed
write_config "$t/eclipse/configuration"
export SEASAR_HOME=${SEASAR_HOME:-$t/seasar-home}
exec java -jar /usr/share/java/equinox-launcher.jar -configuration "$t/eclipse/configuration" \
  -data "$t/workspace" -consoleLog -nosplash
