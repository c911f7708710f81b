sampleRate=1
addrList=http://127.0.0.1/collect/gs.gif
realaddrList=http://127.0.0.1/realtime/gs.gif
backgroundlc=300
sendFrequency=60
