#!/usr/bin/env bash
# The SSH server the shell tests use: Debian's openssh-server on 127.0.0.1:2222, user sshtest, by password or by key.
set -euo pipefail
if [ ! -x /usr/sbin/sshd ] || ! command -v sudo >/dev/null; then
    apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q openssh-server sudo
fi
id sshtest >/dev/null 2>&1 || useradd -m -s /bin/bash sshtest
echo 'sshtest:sshtest' | chpasswd
echo 'sshtest ALL=(ALL) ALL' > /etc/sudoers.d/sshtest
mkdir -p /tmp/ssh-test /run/sshd
[ -f /tmp/ssh-test/id_rsa ] || ssh-keygen -q -t rsa -b 2048 -m PEM -N '' -f /tmp/ssh-test/id_rsa
install -d -m 700 -o sshtest -g sshtest /home/sshtest/.ssh
install -m 600 -o sshtest -g sshtest /tmp/ssh-test/id_rsa.pub /home/sshtest/.ssh/authorized_keys
ssh-keygen -A >/dev/null
pgrep -f 'sshd.*2222' >/dev/null || /usr/sbin/sshd -p 2222 -o ListenAddress=127.0.0.1 -o PasswordAuthentication=yes
