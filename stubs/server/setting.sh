#!/usr/bin/env bash
# The setting that points the hospital's host names at the hospital server replacement
# (stubs/server/hospital/server): writes into $1 a hosts file (for -Djdk.net.hosts.file), the
# replacement's own key and certificate for all those names (server.p12) and a trust store that
# trusts it (truststore.p12, for -Djavax.net.ssl.trustStore). The build runs it before the tests.
# The names go to one loopback address per checkout (127.0.x.y from the path it is run in), so that several
# checkouts on one machine can run their tests at once; the server listens where they resolve.
set -euo pipefail
out=$1
[ "$out/truststore.p12" -nt "$0" ] && exit 0
names="
auth.clinic.example auth.example auth.hospital.example clinic.hospital-b.example
clinic.hospital-two.example clinic.tyvh.gov.tw internetservice.savh.gov.tw
internetservice.ysvh.gov.tw kiosk-service.example m.clinic.example m.hospital-a.example
m.hospital.example m.payment.example m.quavivel.gov.tw maps.googleapis.com mobile.example
mobile.hospital-one.example mobile.hospital.example nccnet-ec.nccc.com.tw oauth.example
pool.ntp.org regserver.example service.hospital-five.example service.hospital-seven.example
sso.clinic.example sso.hospital.example webreg-fl.vhyl.gov.tw webreg-tt.vhyl.gov.tw
webreg-yl.vhyl.gov.tw webreg.hospital-c.example webreg.hospital-eight.example
webreg.hospital-four.example webreg.hospital-six.example webreg.hospital-three.example
webreg.vhct.gov.tw www.branch-hospital.example www.focas-api.fisc.com.tw www.gandau.gov.tw
www.hospital-b.example www.hospital-c.example www.hospital-nine.example"
sum=$(pwd | cksum | cut -d' ' -f1)
addr=127.0.$((sum % 250 + 1)).$((sum / 250 % 250 + 1))
mkdir -p "$out"
rm -f "$out/hosts" "$out/server.p12" "$out/truststore.p12"
san=""
for n in $names; do echo "$addr $n" >> "$out/hosts"; san="$san,dns:$n"; done
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=hospital.example \
  -ext "SAN=${san#,}" -keystore "$out/server.p12" -storepass changeit
keytool -exportcert -alias server -keystore "$out/server.p12" -storepass changeit -rfc -file "$out/server.cer"
keytool -importcert -noprompt -alias server -file "$out/server.cer" -keystore "$out/truststore.p12" -storepass changeit
