// Cloud code that the app calls.

// NewJobsFragment's Accept: tells the customer, on each of their installations, that the driver
// accepted the ride.
Parse.Cloud.define('acceptByDriver', async (request) => {
  const { customerId, driverId } = request.params;
  const installations = new Parse.Query(Parse.Installation);
  installations.equalTo('user', Parse.User.createWithoutData(customerId));
  await Parse.Push.send({
    where: installations,
    data: { alert: 'Your driver has accepted your ride.', type: 'acceptByDriver', driverId },
  }, { useMasterKey: true });
  return { customerId, driverId };
});
