// Stand-in for the social SDK's HTTP methods of a graph request.
package com.facebook

enum class HttpMethod { GET, POST, DELETE }
