-- The app's IM server on this machine: Debian's prosody (apt-get install prosody), started by start.sh.
-- Plain c2s on 127.0.0.1:5222 for the domain and MUC domain that seed.json's config.xmpp names;
-- accounts are made by the replacement API server through register.sh (no in-band registration).
data_path = "/var/lib/prosody"
pidfile = "/var/lib/prosody/app-prosody.pid"
log = { info = "/var/lib/prosody/app-prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
admins = { }
certificates = "/etc/prosody/certs"
modules_enabled = { "roster", "saslauth", "disco", "ping", "posix" }
modules_disabled = { "s2s" }
authentication = "internal_hashed"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
muc_room_locking = false
muc_room_default_public_jids = true

VirtualHost "localhost"

Component "conference.localhost" "muc"
