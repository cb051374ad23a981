#!/bin/bash
# Builds the resource table that Robolectric reads (target/resources.ap_) with Debian's aapt, then
# fails when the ids aapt gave differ in any name or value from the tracked R.java files.
# Usage: bash aapt.sh FRAMEWORK_RES_APK   (run from the project root)
set -e
cd "$(dirname "$0")"
mkdir -p target/aapt-r
aapt package -f -m -M AndroidManifest.xml -S res -A assets -I "$1" -F target/resources.ap_ \
	-J target/aapt-r --extra-packages com.braretix.lib

# prints "class.name value" for every id of an R.java, the value in decimal
ids() {
	awk '/static final class/ { cls = $5 } /static final int/ { sub(/;.*/, ""); gsub(/ /, ""); sub(/.*int/, ""); split($0, kv, "="); print cls "." kv[1], kv[2] }' "$1" |
		while read -r name value; do echo "$name $((value))"; done | sort
}
status=0
for r in com/braretix/R.java com/braretix/lib/R.java; do
	if ! diff <(ids "src/main/java/$r") <(ids "target/aapt-r/$r") > target/aapt-r/diff.txt; then
		echo "aapt ids differ from src/main/java/$r (< tracked, > aapt):"; cat target/aapt-r/diff.txt
		status=1
	fi
done
exit $status
