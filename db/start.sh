#!/usr/bin/env bash
# Starts MariaDB on 127.0.0.1:3306 (installs Debian's mariadb-server when missing) and loads the demo database.
set -e
if ! command -v mariadbd-safe >/dev/null; then
    apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    mariadbd-safe --bind-address=127.0.0.1 --port=3306 --skip-name-resolve >/dev/null 2>&1 &
    for i in $(seq 30); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb < "$(dirname "$0")/demo.sql"
