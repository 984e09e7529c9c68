#!/bin/bash
# Starts the app's XMPP server (Debian's prosody) with this folder's config, unless 127.0.0.1:5222 already answers.
src="$(cd "$(dirname "$0")" && pwd)/prosody.cfg.lua"
cfg=/var/lib/prosody/app-prosody.cfg.lua
up() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }
up && exit 0
command -v prosody >/dev/null || { echo "prosody is not installed (apt-get install prosody)" >&2; exit 1; }
# a copy beside the data, so that the prosody user reads it wherever the project lies
mkdir -p /var/lib/prosody && cp "$src" "$cfg" && chown -R prosody:prosody /var/lib/prosody 2>/dev/null
runuser -u prosody -- prosody --config "$cfg" -D </dev/null >/dev/null 2>&1
for i in $(seq 50); do up && exit 0; sleep 0.2; done
echo "prosody did not start; see /var/lib/prosody/app-prosody.log" >&2
exit 1
