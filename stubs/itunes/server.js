// Stand-in for the iTunes Search API, which can't be had here: an HTTPS server on 127.0.0.1:443
// that the app's JVM reaches as itunes.apple.com through a hosts file and a truststore (see
// ../servers.sh). It searches catalogue.json by the words of the term, honours media and limit,
// answers in the Search API's JSON, and serves each record's artwork, at the 100x100 address it
// gives and the 300x300 one the app asks for, as a small image.
const fs = require('fs');
const https = require('https');
const catalogue = require('./catalogue.json');
const words = text => text.toLowerCase().split(/[^\p{L}\p{N}']+/u).filter(Boolean);

https.createServer({pfx: fs.readFileSync(process.argv[2]), passphrase: process.argv[3]}, (req, res) => {
    const url = new URL(req.url, 'https://itunes.apple.com');
    if (url.pathname === '/search') {
        const term = words(url.searchParams.get('term') || '');
        const media = url.searchParams.get('media') || 'all';
        const results = catalogue
            .filter(r => media === 'all' || r.media === media)
            .filter(r => term.every(w => words(r.artistName + ' ' + r.trackName).includes(w)))
            .slice(0, Number(url.searchParams.get('limit') || 50))
            .map(({media, artwork, ...r}) => ({...r, artworkUrl100: `${url.origin}/image/${r.trackId}/100x100bb.jpg`}));
        res.writeHead(200, {'Content-Type': 'text/javascript; charset=utf-8'});
        return res.end(JSON.stringify({resultCount: results.length, results}));
    }
    const art = url.pathname.match(/^\/image\/(\d+)\/(100|300)x\2bb\.jpg$/);
    const record = art && catalogue.find(r => String(r.trackId) === art[1]);
    res.writeHead(record ? 200 : 404, {'Content-Type': 'image/png'});
    res.end(record ? fs.readFileSync(__dirname + '/' + record.artwork) : '');
}).listen(443, '127.0.0.1');
