#!/bin/bash
# register.sh USER DOMAIN PASSWORD: makes a fresh XMPP account (old roster and offline messages dropped) on the local prosody.
cfg="$(cd "$(dirname "$0")" && pwd)/prosody.cfg.lua"
prosodyctl --config "$cfg" deluser "$1@$2" >/dev/null 2>&1
exec prosodyctl --config "$cfg" register "$1" "$2" "$3"
