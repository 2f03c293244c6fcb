#!/bin/sh
# BROWSER for the tests: notes the address it is handed
echo "$1" >> target/browser.log
