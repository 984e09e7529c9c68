#!/bin/bash
# Starts the app's XMPP server (Debian's prosody) with this folder's config, unless 127.0.0.1:5222 already answers.
cfg="$(cd "$(dirname "$0")" && pwd)/prosody.cfg.lua"
up() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }
up && exit 0
command -v prosody >/dev/null || { echo "prosody is not installed (apt-get install prosody)" >&2; exit 1; }
mkdir -p /var/lib/prosody && chown prosody:prosody /var/lib/prosody 2>/dev/null
runuser -u prosody -- prosody --config "$cfg" -D </dev/null >/dev/null 2>&1
for i in $(seq 50); do up && exit 0; sleep 0.2; done
echo "prosody did not start; see /var/lib/prosody/app-prosody.log" >&2
exit 1
