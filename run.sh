#!/bin/bash
# Starts IVICS from the installation that `mvn package` assembles in target/product, under a virtual
# X server (USE_DISPLAY=1 uses the current $DISPLAY instead).
set -eu
HERE=$(cd "$(dirname "$0")" && pwd)
P="$HERE/target/product"
[ -f "$P/plugins/org.eclipse.equinox.launcher.jar" ] || { echo "run 'mvn package' first" >&2; exit 1; }
export NO_AT_BRIDGE=1 GDK_BACKEND=x11
XVFB=(xvfb-run -a -s "-screen 0 1280x800x24")
[ -n "${DISPLAY:-}" ] && [ "${USE_DISPLAY:-0}" = 1 ] && XVFB=()
exec "${XVFB[@]}" java ${JAVA_OPTS:-} \
  -Djava.awt.headless=true \
  -Dorg.eclipse.swt.internal.SessionManagerDBus.disable=true \
  -jar "$P/plugins/org.eclipse.equinox.launcher.jar" \
  -configuration "$P/configuration" \
  -data "$P/workspace" \
  -clean -consoleLog -clearPersistedState "$@"
