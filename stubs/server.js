// The app's backend for runs and tests: parse-server (npm) on this machine's PostgreSQL, mounted where
// the app's parse.server setting points (http://127.0.0.1:1337/parse/api), with the keys in Utility.
// Mail and push go to stand-ins that only record, one JSON line each, what they would send in outbox/.
const fs = require('fs');
const path = require('path');
const { ParseServer } = require('parse-server');

const serverURL = 'http://127.0.0.1:1337/parse/api';
const outbox = process.env.OUTBOX || path.join(__dirname, 'outbox');
fs.mkdirSync(outbox, { recursive: true });

function record(file, entry) {
  fs.appendFileSync(path.join(outbox, file), JSON.stringify(entry) + '\n');
}

// Stand-in for a mail service: records each mail instead of sending it.
const mailAdapter = {
  sendMail: ({ to, subject, text }) => record('mail.jsonl', { to, subject, text }),
};

// Stand-in for a push service: records the push for each installation it would reach.
const pushAdapter = {
  getValidPushTypes: () => ['android', 'ios'],
  send: async (body, installations) => {
    record('push.jsonl', { data: body.data, installations: installations.map((i) => i.objectId) });
    return installations.map((installation) => ({ transmitted: true, device: installation }));
  },
};

ParseServer.startApp({
  databaseURI: process.env.DATABASE_URI || 'postgres://taxi:taxi@127.0.0.1:5432/taxi_driver',
  appId: 'myAppId',
  clientKey: 'myClientKey',
  masterKey: 'myMasterKey',
  appName: 'Taxi Driver',
  port: 1337,
  host: '127.0.0.1',
  mountPath: '/parse/api',
  serverURL,
  publicServerURL: serverURL,
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  allowClientClassCreation: true,
  // LoginActivity finds the user by email before logging in
  protectedFields: { _User: { '*': [] } },
  protectedFieldsOwnerExempt: false,
  enforcePrivateUsers: false,
  emailAdapter: mailAdapter,
  push: { adapter: pushAdapter },
});
