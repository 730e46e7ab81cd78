// Seeds the demo data of seed.json through the Parse Server's REST API with the master key.
// A value naming a .png file here is uploaded first and stored as a Parse File.
const fs = require('fs');
const config = require('./config.json');
const headers = {'X-Parse-Application-Id': config.appId, 'X-Parse-Master-Key': config.masterKey};

async function post(path, type, body) {
    const res = await fetch(config.serverURL + path, {method: 'POST', headers: {...headers, 'Content-Type': type}, body});
    if (!res.ok) throw new Error(path + ': ' + await res.text());
    return res.json();
}

(async () => {
    for (const [className, records] of Object.entries(require('./seed.json'))) {
        for (const record of records) {
            for (const [key, value] of Object.entries(record)) {
                if (value.endsWith('.png')) {
                    const file = await post('/files/' + value, 'image/png', fs.readFileSync(__dirname + '/' + value));
                    record[key] = {__type: 'File', name: file.name, url: file.url};
                }
            }
            await post('/classes/' + className, 'application/json', JSON.stringify(record));
        }
    }
})().catch(e => { console.error(e); process.exit(1); });
