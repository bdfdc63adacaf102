#!/bin/sh
# Starts one module stand-in (standin.ModuleStandIn: plays a DT, PRO or PRC radio module) on a
# pseudo-terminal LINK via socat, e.g.  stubs/standin.sh PRO /dev/ttyUSB0
# SERIAL (hex) is the module's serial number; by default it is derived from KIND and LINK.
# STANDIN_CP overrides the classpath (default target/classes); STANDIN_AIR_PORT and
# STANDIN_AIR_PORTS set the radio air port range (default 47800, 8 ports).
# Runs until killed; the link goes away with it.
set -e
if [ $# -lt 2 ]; then
	echo "usage: $0 DT|PRO|PRC LINK [SERIAL]" >&2
	exit 2
fi
kind=$1
link=$2
serial=${3:-$(printf '%s %s' "$kind" "$link" | cksum | awk '{ printf "%08X", 268435456 + $1 % 268435456 }')}
CLASSPATH=${STANDIN_CP:-$(cd "$(dirname "$0")/.." && pwd)/target/classes}
export CLASSPATH

socat PTY,link="$link",raw,echo=0 \
	EXEC:"java -Xmx32m standin.ModuleStandIn $kind $serial" &
pid=$!
trap 'kill $pid 2>/dev/null; wait $pid 2>/dev/null; exit 0' INT TERM HUP
wait $pid
