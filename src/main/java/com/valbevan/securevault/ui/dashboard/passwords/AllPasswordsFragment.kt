/*
 * Shows the view model's favouriteSecrets as a list, or an empty-state panel whose button asks
 * MainActivity to switch to another navigation item when the list is empty. The SecretViewModel is
 * fetched from the host activity in onCreate, which runs before onCreateView reads from it. One
 * ArrayList is shared by the adapter and ListChangeObserver: each emission refills it in place and
 * redraws. Row taps come back through PasswordActionListener to open a secret, toggle its
 * favourite flag or delete it through the view model.
 */
package com.valbevan.securevault.ui.dashboard.passwords

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.valbevan.securevault.R
import com.valbevan.securevault.alert.AlertDialogFragment
import com.valbevan.securevault.alert.AlertListener
import com.valbevan.securevault.data.local.entity.Secret
import com.valbevan.securevault.ui.dashboard.MainActivity
import com.valbevan.securevault.ui.dashboard.passwords2.PasswordActionListener
import com.valbevan.securevault.ui.viewpassword.ViewPasswordActivity
import com.valbevan.securevault.util.ToastHelper
import com.valbevan.securevault.viewmodel.SecretViewModel

class AllPasswordsFragment : Fragment(), PasswordActionListener {

    private lateinit var viewModel: SecretViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.f_all_passwords, container, false)
        // Starts empty; ListChangeObserver fills this same instance later and the adapter reads it
        // by reference, so it must not be replaced.
        val secrets = arrayListOf<Secret>()
        val adapter = PasswordListAdapter(secrets)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerViewAll)
        val layoutNoContent = view.findViewById<ConstraintLayout>(R.id.layoutNoContent)
        val ivNoContent = view.findViewById<ImageView>(R.id.ivNoContent)
        val tvTitle = view.findViewById<TextView>(R.id.tvNoContentTitle)
        val tvNoContent = view.findViewById<TextView>(R.id.tvNoContent)
        val button = view.findViewById<Button>(R.id.buttonNoContent)
        ivNoContent.setImageResource(R.drawable.ic_no_shortcut)
        tvTitle.text = getString(R.string.no_content_shortcut_title)
        tvNoContent.text = getString(R.string.no_content_shortcut)
        button.text = getString(R.string.no_content_shortcut_button)
        button.setOnClickListener {
            // With any other host activity the click does nothing.
            if (requireActivity() is MainActivity) {
                (activity as MainActivity).clickNavItem(R.id.llPasswords)
            }
        }
        recyclerView.adapter = adapter
        adapter.listener = this
        adapter.notifyDataSetChanged()

        // Using viewLifecycleOwner drops the observer when the view is destroyed, so the next
        // onCreateView registers a fresh one for the new views.
        viewModel.favouriteSecrets.observe(viewLifecycleOwner,
            ListChangeObserver(layoutNoContent, recyclerView, secrets, adapter)
        )

        return view
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reacts only when the fragment is shown again after a hide, putting its own heading back
        // into the activity's title view.
        if (!hidden) {
            updateTitle()
        }
    }

    fun updateTitle() {
        val textView = activity?.findViewById<TextView>(R.id.tvTitle)
        textView?.text = getString(R.string.shortcuts)
    }

    override fun onFavouriteClick(position: Int, secret: Secret) {
        // The observer is bound to the fragment's lifecycle, and the toast text is picked from
        // secret.isFav as it reads when the result arrives.
        viewModel.toggleFavourite(secret).observe(this, Observer {
            val message = if (!secret.isFav) "Removed from shortcut" else "Added to shortcut"
            ToastHelper.showToast(requireContext(), message)
        })
    }

    override fun onDeleteClick(position: Int, secret: Secret) {
        val fragment = AlertDialogFragment.newInstance(3)
        fragment.show(parentFragmentManager, AlertDialogFragment::class.simpleName)
        // Only a positive answer deletes; a negative one leaves the secret untouched.
        fragment.listener = object : AlertListener {
            override fun onPositiveClick() {
                viewModel.deleteSecret(secret).observe(this@AllPasswordsFragment, EmptyBooleanObserver)
            }

            override fun onNegativeClick() {

            }
        }
    }

    override fun onItemClick(position: Int, secret: Secret) {
        val intent = Intent(activity, ViewPasswordActivity::class.java)
        // The receiving activity has to read the secret under this same key.
        intent.putExtra("secret", secret)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment is not attached yet. Scoping to the activity gives every caller
        // that asks the same activity one shared SecretViewModel instance.
        val activity = activity ?: throw Exception("Invalid Activity")
        viewModel = ViewModelProvider(activity).get(SecretViewModel::class.java)
    }

    companion object {
        fun create(): AllPasswordsFragment {
            return AllPasswordsFragment()
        }
    }

}
