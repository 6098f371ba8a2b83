// Stand-in for the ad SDK's obfuscated coroutine types that its service closures name (dispatcher,
// exception handler, scope, job); the SDK is not served by any registry here.
package La

interface I

interface J_2

interface M_2

interface y0
